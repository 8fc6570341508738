package com.raldevik.util.security;

import java.util.Set;

public interface APRealm {
        /**
        * The MessageDigest algorithm for SHA
        */
        public static final String DIGEST_ALG_SHA1 = "SHA1";

        /**
        * The MessageDigest algorithm for MD5
        */
        public static final String DIGEST_ALG_MD5 = "MD5";

        /**
        * Returns the name of this realm
        *
        * @return the name of this realm.
        */
        public String getName();

        /**
        * Return a Set of string users of this realm.
        *
        * @return Set of string users of this realm.
        */
        public Set getUsers();

        /**
        * Return an boolean indicating if the user exists.
        *
        * @param name Name of the user to check.
        * @return true if the user exists
        */
        boolean doesUserExist(String name);

        /**
        * Return the password associated with the given principal's user name.
        * THIS OPERATION IS NOT RECOMMENDED, especially if the responsible
        * implementation stores passwords in cleartext.
        *
        * @param name Name of the user to return.
        */
        public String getPassword(String name);

        /**
        * Return an boolean indicating if the user is successfully authenticated.
        *
        * @param userName
        * @return true if the name and password pair is correct.
        */
        public boolean checkPwd(String userName, String password, StringBuffer errMsg);

        /**
        * Return an boolean indicating if the user is successfully authenticated.
        *
        * @param userName
        * @return true if the name and password pair is correct.
        */
        public boolean checkPwd(String userName, String digestAlgorithm, String password, byte[] salt, byte[] digest, StringBuffer errMsg);

        /**
        * Return a Set of string groups for the given user.
        *
        * @param name Name of the user to return groups for.
        */
        public Set getRoles(String name);

        /**
        * Return a Set of string groups within this realm.
        *
        */
        public Set getRoles();

        /**
        * Return an boolean indicating if the user is in the passed in role.
        *
        * @param searchGroup the role name
        * @param name the user name
        * @return the boolean that indicates if the user is in the passed in group.
        */
        public boolean isUserInRole(String searchGroup, String name);
}
