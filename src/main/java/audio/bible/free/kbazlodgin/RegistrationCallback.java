package audio.bible.free.kbazlodgin;

interface RegistrationCallback {
    void onResult(String regid);
}
