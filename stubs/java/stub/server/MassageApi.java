// Part of the stand-in for the app's back end (see ApiServer).
package stub.server;

final class MassageApi
{
    private MassageApi()
    {
    }

    static void register(ApiServer server)
    {
    }
}
