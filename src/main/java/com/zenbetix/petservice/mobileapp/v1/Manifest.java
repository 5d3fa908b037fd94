/*
 * Holds custom permission names as string constants in a nested permission class, so code can
 * refer to them as Manifest.permission.C2D_MESSAGE and Manifest.permission.MAPS_RECEIVE.
 */
package com.zenbetix.petservice.mobileapp.v1;

public final class Manifest {
    public static final class permission {
        /**
		 * permission for c2d message
		 */
        public static final String C2D_MESSAGE = "com.zenbetix.petservice.mobileapp.v1.permission.C2D_MESSAGE";
        /**
         * Maps api permission
         */
        public static final String MAPS_RECEIVE = "com.zenbetix.petservice.mobileapp.v1.permission.MAPS_RECEIVE";
    }
}
