package game.ui;

/**
 * Worker thread started once, together with the shared popup screen of the server list. It has
 * no work of its own yet: Thread.run does nothing.
 */
public class PopupWorker extends Thread {
}
