/*
 * Base action whose activate and run hooks both do nothing; subclasses override one or both.
 */
package app.action;

import battle.RunConnect;

public class BaseAction implements RunConnect {

    public void activate() {
    }

    @Override
    public void run() {
    }
}
