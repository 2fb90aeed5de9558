/*
 * Holds one instance of each of four checkers and drives them through the AbstractManager
 * lifecycle. initializer and start call the checkers in list order, logging and skipping any that
 * throws so the rest still run. finalizer calls them without that guard. getChecker finds a
 * checker by its name field and refuses to run until initializer has completed. INSTANCE lazily
 * creates one shared instance from the first context passed in.
 */
package com.fenbevia.risk.security;

import android.content.Context;

import com.fenbevia.risk.common.Logger;
import com.fenbevia.risk.common.abstracts.AbstractChecker;
import com.fenbevia.risk.common.abstracts.AbstractManager;
import com.fenbevia.risk.security.checks.EmualtorChecker;
import com.fenbevia.risk.security.checks.SignatureChecker;
import com.fenbevia.risk.security.checks.ThreatChecker;
import com.fenbevia.risk.security.checks.VisualAppChecker;

import java.util.ArrayList;

public class SecurityManager extends AbstractManager {
    private static SecurityManager securityManager = null;
    private ArrayList<AbstractChecker> checkers = new ArrayList<AbstractChecker>();
    private boolean initializerd = false;

    public SecurityManager(Context context) {
        super(context);
        checkers.add(new ThreatChecker(context));
        checkers.add(new EmualtorChecker(context));
        checkers.add(new VisualAppChecker(context));
        checkers.add(new SignatureChecker(context));
    }

    /**
     * Later calls return the instance built on the first call, whatever context they pass.
     */
    public static SecurityManager INSTANCE(Context context) {
        if (securityManager == null) {
            securityManager = new SecurityManager(context);
        }
        return securityManager;
    }

    public void initializer() {
        super.initializer();
        for (int i = 0; i < checkers.size(); i++) {
            try {
                checkers.get(i).initializer();
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        // Set even when some checkers threw, so getChecker works once initializer has run at all.
        initializerd = true;
    }

    public void before() {
        super.before();
    }

    public void after() {
        super.after();
    }

    public void finalizer() {
        super.finalizer();
        for (int i = 0; i < checkers.size(); i++) {
            // No try/catch here: an exception from one checker stops the loop and reaches the
            // caller, skipping the checkers after it.
            checkers.get(i).finalizer();
        }
    }

    public void start() {
        // The base before hook runs first, then each checker's start, then the base start.
        super.before();
        for (int i = 0; i < checkers.size(); i++) {
            try {
                checkers.get(i).start();
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        super.start();
    }

    /**
     * Returns the first checker whose name equals the argument, or null when none matches or name
     * is null; for example getChecker(null) after initializer returns null.
     */
    public AbstractChecker getChecker(String name) throws Exception {
        if (!initializerd) {
            throw new Exception("not initializerd");
        }
        for (int i = 0; i < checkers.size(); i++) {
            AbstractChecker checker = checkers.get(i);
            if (name != null) {
                if (name.equals(checker.name)) {
                    return checker;
                }
            }
        }
        return null;
    }

}
