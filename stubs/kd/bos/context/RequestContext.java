// Stand-in of the host platform: the signed-in user, set by the host.
package kd.bos.context;

public class RequestContext {
    /**
     * Shared by all threads here, unlike the platform's per-request context.
     */
    private static volatile RequestContext current = new RequestContext(0L, "1");
    private final long userId;
    private final String userType;

    public RequestContext(long userId, String userType) {
        this.userId = userId;
        this.userType = userType;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }
}
