/*
 * Holds one permission name string, reached as Manifest.permission.C2D_MESSAGE.
 */
package com.lanrilin.carta;

public final class Manifest { 
    public static final class permission { 
        public static final String C2D_MESSAGE="com.lanrilin.carta.gcm.permission.C2D_MESSAGE";
    } 
}
