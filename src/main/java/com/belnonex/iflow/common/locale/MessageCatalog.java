package com.belnonex.iflow.common.locale;

import com.belnonex.iflow.apps.devclient.UIConfigMgr;
import com.belnonex.iflow.model.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This the the class that provide access to messages stored outside in resource
 * bunble files. decouple the messages from the code and facilitate locale
 * specific messages based on the requirement.
 * 
 */
public class MessageCatalog implements Serializable {
  /**
   * Name of the system property that, when set and non-empty, replaces the package part of the
   * bundle name.
   */
  public static final String RSRC_BNDL_PACKAGE_PARAM_NAME = "ResourceBundlePackage";

  private Locale locale;

  private transient ResourceBundle rb;

  private String product;

  private static String defaultProductName = "i-Flow";

  private String productName;
  
  
  /**
   * constructor. get the default locale and resource bundle of an appropriate locale.
   * @param aProduct - The name of the product.
   */
  public MessageCatalog(String aProduct) {
    Log.println(2, "new MessageCatalog(xxx)");
    product = aProduct;
    boolean modifiedRsBndlPkg = false;

    locale = Locale.getDefault();
    //Check for ResourceBundle Package param
    String rsrcBndlPkg = System.getProperty(RSRC_BNDL_PACKAGE_PARAM_NAME);
    // An empty property counts as unset, and a product name with no '.' is kept as given.
    if (rsrcBndlPkg != null && rsrcBndlPkg.length() > 0) {
      //If param was found, then use the param pkg as our preferred resourcebundle pkg.
      int x = product.lastIndexOf('.');
      if (x != -1) {
        // The base name keeps its leading dot: product "a.b.Msgs" with package "x.y" becomes
        // "x.y.Msgs".
        String basename = product.substring(x);
        product = rsrcBndlPkg + basename;
        modifiedRsBndlPkg = true;
        //Only print this message if the product name has been changed.
        Log.println(2,
              "MessageCatalog() setting package " + product);
      }
    }

    
    try {
      rb = ResourceBundle.getBundle(product, locale);//throws MissingResourceException
    } catch (MissingResourceException msrex) {
      //check if we user has explicitly set the ResourceBundle package
      //if so, warn them and try using the original Resource package fq name. 
      if (modifiedRsBndlPkg) {
        Log.println(1, 
              "Warning: Cannot find any Resource Bundles at " +
              RSRC_BNDL_PACKAGE_PARAM_NAME + " "+
              "See: <PARAM NAME = \"" + 
                    RSRC_BNDL_PACKAGE_PARAM_NAME + "\" VALUE=" +
                    rsrcBndlPkg + "\">");
              
        // Falls back to the name passed in; if that bundle is missing too, the
        // MissingResourceException leaves the constructor.
        rb = ResourceBundle.getBundle(aProduct, locale);//throws MissingResourceException
        product = aProduct;
      } else {
        //rethrow 
        throw msrex;
      }      
    }
    
    productName = UIConfigMgr.getProductName();    
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    rb = ResourceBundle.getBundle(product, locale);
  }
  
  /**
   * method to get the message at the Id specified.
   * @param aMsg - message Id.
   * @return  message corresponding to the input id.
   */
  public String getMsg(String aMsg) {
    try {
      String msg = null;

      msg = rb.getString(aMsg);// throws MissingResourceException,
                                   // ClassCastException

      msg = checkProductName(msg);

      return msg;
    }
    // if the msg was not found in the resource bundle (and all its parent
    // resource bundles)
    // - just display the id
    catch (Exception e) {
      // Any failure, such as a missing key or a non-string value, returns the id itself so callers
      // always get text to show; a null id comes back as null.
      return aMsg;
    }
  }
  
  /**
   * Replaces each occurrence of defaultProductName with productName, e.g. "Start i-Flow now" gives
   * "Start " + productName + " now". The scan resumes at 6 + 6 = 12 in the original msg, so text
   * inside productName is never replaced again.
   */
  private String checkProductName(String msg){
    int indexOfProductName = msg.indexOf(defaultProductName);
    String retMsg = null;
    if(indexOfProductName >= 0){
      StringBuffer strBuf = new StringBuffer();
      int defProdNameLen = defaultProductName.length();
      int subStrBeginIndex = 0;
      while(indexOfProductName != -1){
        strBuf.append(msg.substring(subStrBeginIndex, indexOfProductName));
        strBuf.append(productName);
        subStrBeginIndex = indexOfProductName + defProdNameLen;
        indexOfProductName = msg.indexOf(defaultProductName, subStrBeginIndex);
      }
      //To append remaining portion.
      strBuf.append(msg.substring(subStrBeginIndex));
      retMsg = strBuf.toString();
    }else{
      retMsg = msg;
    }
    return retMsg;
          
  }
}
