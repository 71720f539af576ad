/*
 * Logs a start message and an end message through a shared Logger; getLocal always returns true,
 * so Logger reads log4j.cfg from the working directory.
 */
package tno.geoenergy.logging;

public class M3rkLogger
{
    private static Logger logger = Logger.getLogger(M3rkLogger.class.getName());

    public static void main(String[] arg)
    {
         logger.info("execution start");

	 logger.info("execution end");
    }

    public static boolean getLocal() {

	return true;
    }
}
