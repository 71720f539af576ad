/*
 * Adds a console handler at the given level to the parent of the PatchDislocation-named logger and
 * sets that parent's level; main, at FINE, lets only the fine message through.
 */
package logging;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import wrapper.PatchDislocation;

public class Logging {
	private static Logger logger = Logger.getLogger(PatchDislocation.class.getName());

	public static void setLogHandler(Level l) {
		final Handler h = new ConsoleHandler();
		h.setLevel(l);
		logger.getParent().addHandler(h);
		logger.getParent().setLevel(l);
	}

	public static void main(String[] args) {
		setLogHandler(Level.FINE);
		logger.fine("fine");
		logger.finer("finer");
		logger.finest("finer");
	}
}
