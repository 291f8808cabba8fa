package com.pellatia.library;

// Callback handed to LockScreenMonitor; currently declares no methods
interface MonitorCallback {
}
