package com.solderia.kds;

// Only declared as a field type in VideoConf.
public class AsyncInvokeURLTask {
}
