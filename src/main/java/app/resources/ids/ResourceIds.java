/*
 * Holds four int constants assigned once in a static initializer. Because they are set there
 * rather than in their declarations, they are not compile-time constants, and callers read them at
 * run time instead of inlining them.
 */
package app.resources.ids;

public final class ResourceIds {
    public static final int firstResourceId;
    public static final int fourthResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        firstResourceId  = 2131689477;
        secondResourceId = 2131689725;	//id:mdtp_marginBottomShadowHeight 
        thirdResourceId  = 2131689737;	//id:mdtp_marginTopControls
        fourthResourceId = 2131689738;	//id:mdtp_marginTopShadowHeight
    }
}
