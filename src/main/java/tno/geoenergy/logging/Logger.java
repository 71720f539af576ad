/*
 * Wraps a log4j Category under a given name and keeps one wrapper per Category in a static table
 * shared by all callers. The first time a Category is requested, the method also looks for a
 * log4j.cfg properties file and configures log4j from it. When M3rkLogger.getLocal() is true it
 * looks for a file in the working directory, otherwise for a class-path resource. The level
 * methods map a Level to the matching Priority and pass this class's name as the caller class, so
 * log4j can tell the wrapper's frames apart from the caller's. fatal logs and then ends the JVM.
 */
package tno.geoenergy.logging;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

/**
* Logging wrapper for log4j.
*
*/

public class Logger
{
    /**
     * Passed to Category.log as the fully qualified caller class name, which log4j uses to find
     * the calling location.
     */
    String fqcn = Logger.class.getName();

    /**
     * Keyed by the Category, not by the name string, so two names that resolve to the same
     * Category share one wrapper.
     */
    private static Map instances = new Hashtable();

    private Category cat = null;

    private Logger() {}

    private Logger(Category cat)
    {
        this.cat = cat;
    }

    public static Logger getLogger(String name)
    {
        Category c = Category.getInstance(name);

        Logger l = (Logger) instances.get(c);
        if (l != null)
        {
            return l;
        }
        else
        {
            l = new Logger(c);
            instances.put(c, l);
            // Configuration runs again for every new Category wrapper, not once per process, so a
            // later getLogger call reapplies log4j.cfg.
            URL confUrl = null; 
           
            if ( M3rkLogger.getLocal() ) {
                try {
                    // A file URL with a relative path, so its existence is checked against the
                    // current working directory; if no file is there, confUrl becomes null and
                    // log4j is not configured here.
                    confUrl = new URL ("file", "", "log4j.cfg");
                    File f = new File(confUrl.getFile());
                    if ( !f.exists() ) {
                        confUrl = null;
                    }
                } catch (MalformedURLException mfe) {
                   System.out.println("Malformed url: "+mfe.toString());
                }
            }else
        	confUrl = Thread.currentThread().getContextClassLoader().getResource("./log4j.cfg");
            
            // A null URL skips configuration, and a NullPointerException raised while configuring
            // is swallowed, so getLogger still returns the wrapper.
            try {
               if ( confUrl != null ) 
                   PropertyConfigurator.configure(confUrl);
            } catch (NullPointerException e) {
                 // configuration problems are ignored
            }
            return l;
        }
    }

    public void log(Level level, String message)
    {
        // Any Level other than the five listed, for example Level.ALL, gives null here and is then
        // logged at DEBUG.
        Priority p = ((level == Level.DEBUG) ? Priority.DEBUG :
                      (level == Level.INFO ) ? Priority.INFO  :
                      (level == Level.WARN ) ? Priority.WARN  :
                      (level == Level.ERROR) ? Priority.ERROR :
                      (level == Level.FATAL) ? Priority.FATAL : null);

        if (p == null)
        {
            p = Priority.DEBUG;
        }

        cat.log(fqcn, p, message, null);
    }

    public boolean isDebugEnabled()
    {
        if (cat.isDebugEnabled())
        {
            return true;
        }

        return false;
    }

    public void debug(String message)
    {
        log(Level.DEBUG, message);
    }

    public boolean isInfoEnabled()
    {
        if (cat.isInfoEnabled())
        {
            return true;
        }

        return false;
    }

    public void info(String message)
    {
        log(Level.INFO, message);
    }

    public void warn(String message)
    {
        log(Level.WARN, message);
    }

    public void error(String message)
    {
        log(Level.ERROR, message);
    }

    public void fatal(String message)
    {
        log(Level.FATAL, message);
        // Exits with status 1 right after logging, so nothing after a fatal call runs.
        System.exit(1);
    }
}
