/*
 * Creates IAlertNotification objects from a message key and parameters resolved through a
 * TextManager, or from a ready message string; sendAlertNotification issues one without returning
 * it.
 */
package com.raldevik.util.soa.utils;

import com.raldevik.util.text.TextManager;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface IAlertNotificationService
{
  /**
   * The send overloads return nothing, so a caller that needs to adjust the notification first
   * uses createAlertNotification and calls send itself.
   */
  void sendAlertNotification(String key, Level level, Logger logger, TextManager errors, String msgKey, Object[] msgParams, Map infoValues);
  void sendAlertNotification(String key, Level level, Throwable exception, Logger logger, TextManager errors, String msgKey, Object[] msgParams, Map infoValues);
  IAlertNotification createAlertNotification(String key, Level level, Logger logger, TextManager errors, String msgKey, Object[] msgParams, Map infoValues);
  IAlertNotification createAlertNotification(String key, Level level, Throwable exception, Logger logger, TextManager errors, String msgKey, Object[] msgParams, Map infoValues);
  IAlertNotification createAlertNotification(String key, Level level, Logger logger, String message, Map infoValues);
  /**
   * Only this overload and the next set topic, subtopic, source, event and AlertSeverity
   * explicitly; the others take just a key, a Level and a message.
   */
  IAlertNotification createAlertNotification(String key, String topic, String subtopic, String source, String event, AlertSeverity severity, Throwable exception, Logger logger, Level level, TextManager errors, String msgKey, Object[] msgParams, Map infoValues);
  IAlertNotification createAlertNotification(String key, String topic, String subtopic, String source, String event, AlertSeverity severity, Throwable exception, Logger logger, Level level, String message, Map infoValues);
}
