package com.dravavik.server.support.virtualearth;

import com.dravavik.util.log.Logger;

import java.io.InputStream;
import java.util.Properties;

public class VETokenCache {

   private static final Logger log = new Logger("VETokenCache");

   private static final String BING_KEY_KEY = "bing.key";

   private static VETokenCache instance = null;
   private final Properties configProps = new Properties();

   /**
    * private constructor
    */
   private VETokenCache() {
      // A missing resource or unreadable file throws a RuntimeException, so getInstance fails and
      // instance stays null; the next call tries loading again.
      try (final InputStream inputStream = getClass().getResourceAsStream("/com/dravavik/server/support/resources/dataSource.properties")) {
         configProps.load(inputStream);
      } catch (Exception e) {
         final String msg = "Unable to load properties file containing the current Bing Key.";
         log.error(msg, e);
         throw new RuntimeException(msg);
      }
   }

   public static VETokenCache getInstance() {
      // The file is read only on the first successful call; later changes to it are not picked up.
      if (instance == null) {
         instance = new VETokenCache();
      }
      return instance;
   }

   /**
    * Method returns the Bing key
    *
    * @param userName unused
    * @param password unused
    * @param useClientCertificate is ignored
    * @return - The key for accessing Bing Maps REST Services
    * @deprecated parameters not used
    */
   @Deprecated
   public String getToken(String userName, String password, String useClientCertificate) {
      return getKey();
   }

   public String getKey() {
      // Returns null when the file has no bing.key entry.
      return configProps.getProperty(BING_KEY_KEY);
   }

}
