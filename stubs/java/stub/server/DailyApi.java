// Part of the stand-in for the app's back end (see ApiServer).
package stub.server;

final class DailyApi
{
    private DailyApi()
    {
    }

    static void register(ApiServer server)
    {
    }
}
