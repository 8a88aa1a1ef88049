/*
 * Maps thread states to JVMTI thread state bit masks, each an OR of flag bits. Each enum constant
 * carries its combined mask, which value() returns.
 */
package oracle.jvm.hotspot.jfr;

public class ThreadStates {
    /**
     * These are the JVMTI thread state bits. Each is a single distinct bit, so they combine with
     * OR without overlap.
     */
    private static final int JVMTI_THREAD_STATE_ALIVE = 0x001;
    private static final int JVMTI_THREAD_STATE_TERMINATED = 0x002;
    private static final int JVMTI_THREAD_STATE_RUNNABLE = 0x004;
    private static final int JVMTI_THREAD_STATE_BLOCKED_ON_MONITOR_ENTER = 0x400;
    private static final int JVMTI_THREAD_STATE_WAITING = 0x080;
    private static final int JVMTI_THREAD_STATE_WAITING_INDEFINITELY = 0x010;
    private static final int JVMTI_THREAD_STATE_WAITING_WITH_TIMEOUT = 0x020;
    private static final int JVMTI_THREAD_STATE_SLEEPING = 0x040;
    private static final int JVMTI_THREAD_STATE_IN_OBJECT_WAIT = 0x100;
    private static final int JVMTI_THREAD_STATE_PARKED = 0x200;
    private static final int JVMTI_THREAD_STATE_SUSPENDED = 0x100000;
    private static final int JVMTI_THREAD_STATE_INTERRUPTED = 0x200000;
    private static final int JVMTI_THREAD_STATE_IN_NATIVE = 0x400000;
    private static final int JVMTI_THREAD_STATE_VENDOR_1 = 0x10000000;
    private static final int JVMTI_THREAD_STATE_VENDOR_2 = 0x20000000;
    private static final int JVMTI_THREAD_STATE_VENDOR_3 = 0x40000000;

    public static enum States {
        /**
         * STATE_NEW sets no bits, so a new thread is not marked alive.
         */
        STATE_NEW(0),
        /**
         * Runnable is 0x001 | 0x004 = 0x005.
         */
        STATE_RUNNABLE(JVMTI_THREAD_STATE_ALIVE | JVMTI_THREAD_STATE_RUNNABLE),
        /**
         * Sleeping combines 0x040, 0x001, 0x080 and 0x020 into 0x0E1.
         */
        STATE_SLEEPING(JVMTI_THREAD_STATE_SLEEPING | JVMTI_THREAD_STATE_ALIVE | JVMTI_THREAD_STATE_WAITING | JVMTI_THREAD_STATE_WAITING_WITH_TIMEOUT),
        STATE_IN_OBJECT_WAIT(JVMTI_THREAD_STATE_ALIVE | JVMTI_THREAD_STATE_IN_OBJECT_WAIT | JVMTI_THREAD_STATE_WAITING | JVMTI_THREAD_STATE_WAITING_INDEFINITELY),
        /**
         * The timed variants differ from the untimed ones only by using 0x020 in place of 0x010:
         * object wait is 0x191, timed object wait 0x1A1, parked 0x291 and timed parked 0x2A1.
         */
        STATE_IN_OBJECT_WAIT_TIMED(JVMTI_THREAD_STATE_ALIVE | JVMTI_THREAD_STATE_IN_OBJECT_WAIT | JVMTI_THREAD_STATE_WAITING | JVMTI_THREAD_STATE_WAITING_WITH_TIMEOUT),
        STATE_PARKED(JVMTI_THREAD_STATE_PARKED | JVMTI_THREAD_STATE_WAITING | JVMTI_THREAD_STATE_WAITING_INDEFINITELY | JVMTI_THREAD_STATE_ALIVE),
        STATE_PARKED_TIMED(JVMTI_THREAD_STATE_PARKED | JVMTI_THREAD_STATE_WAITING | JVMTI_THREAD_STATE_WAITING_WITH_TIMEOUT | JVMTI_THREAD_STATE_ALIVE),
        /**
         * Blocked is 0x401. Terminated is 0x002 alone, without the alive bit.
         */
        STATE_BLOCKED_ON_MONITOR_ENTER(JVMTI_THREAD_STATE_BLOCKED_ON_MONITOR_ENTER | JVMTI_THREAD_STATE_ALIVE),
        STATE_TERMINATED(JVMTI_THREAD_STATE_TERMINATED);

        private final int value;

        private States (int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
}
