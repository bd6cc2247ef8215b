/*
 * Interface that LockService builds as LockServiceInteractorImpl, passing itself as the context.
 */
package com.galdarel.clearlock.LockService;

import java.util.Set;

interface LockServiceInteractor {
    void saveTimeLeft(int timeLeft);
    void sendJsonToServer(String jsonGroups);
    String generateJson(Set<String> setToPrint);
}
