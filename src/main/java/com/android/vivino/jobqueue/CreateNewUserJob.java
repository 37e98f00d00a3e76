package com.android.vivino.jobqueue;

/**
 * Only the name of this class is used: it names the job group of a new user's sign-up, which
 * WineCorrectionJob joins so that a correction is sent after that sign-up.
 */
public final class CreateNewUserJob {

    private CreateNewUserJob() {
    }
}
