/*
 * Declares an empty interface, passed as the argument to each ModmanModule lifecycle method.
 */
package com.raldevik.modman;

public interface IModmanBackplane
{

}
