package com.raldevik.util;

/**
 * Provides easy access to various branding names.
 *
 */
public final class BrandingUtil {
  
  /**
   * These are text keys, not names. Each getter resolves one through the package TextManager on
   * every call.
   */
  public final static String I18N_COMPANY_NAME        = "label.company.name";
  public final static String I18N_PRODUCT_NAME_LONG   = "label.product.name.long";
  public final static String I18N_PRODUCT_NAME_SHORT  = "label.product.name.short";

  /**
   * Only static access is offered, and no instances are made.
   */
  private BrandingUtil() {
  }
  
  /**
   * Returns the current company name. 
   */
  public static String getCompanyName() 
    {return Package.getTextManager().getText(I18N_COMPANY_NAME);}

  /**
   * Returns the current, official product name.
   */
  public static String getProductName() 
    {return getProductNameLong();}

  /**
   * Returns the current, official product name.
   */
  public static String getProductNameLong() 
    {return Package.getTextManager().getText(I18N_PRODUCT_NAME_LONG);}

  /**
   * Returns the shorter version of the current, official product name.
   */
  public static String getProductNameShort() 
    {return Package.getTextManager().getText(I18N_PRODUCT_NAME_SHORT);}
}
