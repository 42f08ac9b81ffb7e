/*
 * Stand-in for the OAID (MSA) SDK's native library libmsaoaidsec.so, which app/camera/SdkInitializer
 * loads with System.loadLibrary("msaoaidsec"). The SDK's Java side is stubbed in
 * stubs/android/com/bun/miitmdid and calls no native method, so the library holds nothing; the
 * build compiles it for the host so that the load succeeds there as it does on a device.
 */
