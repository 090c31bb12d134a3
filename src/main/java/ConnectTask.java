public class ConnectTask implements Runnable {

    public ConnectTask() {}

    public void launch(ServerSession serversession)
    {
        // Raised before the thread starts, so the busy flag is already set when launch returns.
        GameCore.networkBusy = true;
        session = serversession;
        Thread thread = new Thread(this);
        // The network work runs at minimum priority.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void run()
    {
        session.runTask();
    }

    ServerSession session;
}
