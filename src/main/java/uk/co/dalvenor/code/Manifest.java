/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package uk.co.dalvenor.code;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "uk.co.dalvenor.code.permission.C2D_MESSAGE";

    }
}
