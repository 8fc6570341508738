package com.raldevik.util.net.ssl;

import com.raldevik.util.security.EncryptionEngine;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Placeholder to embed more utility APIs
 */
public final class JsseUtils {
 
  private static boolean _apDoNotTranslate;

  /** the ibm one */
  public static final String IBMJSSE = "IBMJSSE";
 
  /** the ibm two */
  public static final String IBMJSSE2 = "IBMJSSE2";

  /** the sun one */
  public static final String SunJSSE = "SunJSSE";

  private static List _jsseProviders = new ArrayList();
  static {
    Provider[] providers = Security.getProviders();
    for (int i = 0, n = providers.length; i < n; i++) {
      Provider provider = providers[i];
      if (provider.getName().equals(SunJSSE)) {
        _jsseProviders.add(SunJSSE);
      } else {
        if (provider.getName().equals(IBMJSSE)) {
          _jsseProviders.add(IBMJSSE);
        } else {
          if (provider.getName().equals(IBMJSSE2)) {
            _jsseProviders.add(IBMJSSE2);
          }
        }
      }
    }
  }

  public static List JSSE_PROVIDERS = Collections.unmodifiableList(_jsseProviders);

  private JsseUtils() { }
 
  /**
   * Tells the caller if the current jvm's jsse is from sun
   */
  public static boolean isSunJsse(List jsseProviders) {
    int posSun, posIbm;
    posSun = findMinPositonInList(new String[] { SunJSSE }, jsseProviders);
    posIbm = findMinPositonInList(new String[] { IBMJSSE, IBMJSSE2 }, jsseProviders);
    return (posSun != -1 && posSun <= posIbm && posIbm != -1) ||
           (posSun != -1 && posIbm == -1)
    ;
  }

  /**
   * Tells the caller if the current jvm's jsse is from ibm
   */
  public static boolean isIbmJsse(List jsseProviders) {
    int posSun, posIbm;
    posSun = findMinPositonInList(new String[] { SunJSSE }, jsseProviders);
    posIbm = findMinPositonInList(new String[] { IBMJSSE, IBMJSSE2 }, jsseProviders);
    return (posIbm != -1 && posIbm <= posSun && posSun != -1) ||
           (posIbm != -1 && posSun == -1)
    ;
  }

  /**
   * Tells the caller if the current jvm's jsse is from neither sun or ibm
   */
  public static boolean isOtherJsse(List jsseProviders) {
    return findMinPositonInList(new String[] { SunJSSE }, jsseProviders) == -1 &&
           findMinPositonInList(new String[] { IBMJSSE, IBMJSSE2 }, jsseProviders) == -1
    ;
  }

  /**
   * Returns the index of the first member of <code>set</code> in list.
   * "first" here means with the lowest index. If no elements of the set are
   * in the list then return -1
   */
  public static int findMinPositonInList(String set[], List list) {
    String value;
    int position, min;
    int n = (set == null ? 0 : set.length);
    if (list == null || 0 == n) return -1;
    min = -1;
    for(int i = 0; i < n; ++i) {
      value = set[i];
      position = list.indexOf(value);
      min = position == -1 ? min
                           : position < min || min == -1 ? position : min;
    }
    return min;
  }

 
  /**
   * If encryptedString is a valid embedded password then returns the
   * cleartext. Otherwise returns encryptedString.
   */
  public static String getDecryptedString(String encryptedString) {
    if (encryptedString == null) return encryptedString; 
    EncryptionEngine.EncryptionInfo encr = EncryptionEngine.getEncryptionInfo(encryptedString);
    if (encr.isEncrypted)
        return EncryptionEngine.decrypt(encryptedString);
    else
        return encryptedString; 
  }

}
