/*
 * Loads the activity's channel repository on its own thread; loadChannels starts and joins it.
 */
package com.talmetro.uatv;

class InitThread extends Thread {
    private final FullscreenActivity activity;

    InitThread(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.channelRepository.load();
    }

}
