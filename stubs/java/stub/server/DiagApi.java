// Part of the stand-in for the app's back end (see ApiServer).
package stub.server;

final class DiagApi
{
    private DiagApi()
    {
    }

    static void register(ApiServer server)
    {
    }
}
