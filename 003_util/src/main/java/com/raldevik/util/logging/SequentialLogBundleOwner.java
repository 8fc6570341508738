/*
 * Callback through which alerts are passed on, each with an explanation, a logging level, a
 * throwable, a logger, and a text manager with a message key and arguments.
 */
package com.raldevik.util.logging;

import com.raldevik.util.text.TextManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public interface SequentialLogBundleOwner
{
    public void sendAlert(String explanation, Level level, Throwable e,
                          Logger logger, TextManager manager,
                          String messageKey, Object[] args);
}
