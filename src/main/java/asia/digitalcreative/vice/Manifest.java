/*
 * Declares the custom receive-permission name as a string constant.
 */
package asia.digitalcreative.vice;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="asia.digitalcreative.vice.permission.MIPUSH_RECEIVE";
    }
}
