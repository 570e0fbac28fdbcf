package com.ixroto.mobilesdk.Utilities;

/*
 * This class helps accessing to the resources like string and drawables
 */
public final class R {
    public static final class drawable{
        public static int ic_launcher = 2131296257;
    }
    public static final class string{
        public static int app_name = 2132082689;
    }
}
