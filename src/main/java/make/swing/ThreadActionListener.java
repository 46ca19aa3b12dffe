/*
 * Runs each action event on a new daemon thread, so a slow listener does not block the event
 * dispatch thread.
 */
package make.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ThreadActionListener implements ActionListener {
  protected ActionListener actionListener;

  public ThreadActionListener(ActionListener l) {
    actionListener = l;
  }

  public synchronized void actionPerformed(final ActionEvent e) {
    Thread t = new Thread(
      "threadAction for " + actionListener
    ) {
      public void run() {
	actionListener.actionPerformed(e);
      }
    };

    // Daemon threads do not keep the JVM alive, so an action still running at exit can be cut off.
    t.setDaemon(true);
    t.start();
  }
}
