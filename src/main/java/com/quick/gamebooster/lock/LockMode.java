package com.quick.gamebooster.lock;

/**
 * Decides which flow PasswordLockController runs and how its footer buttons behave.
 */
public enum LockMode {
        /**
         * Mode for setting a password for the first time.
         */
        SET_PASSWORD,
        /**
         * Mode for entering the password to unlock.
         */
        LOG_IN,
        /**
         * Mode for changing password that is already set.
         */
        CHANGE_PASSWORD
}
