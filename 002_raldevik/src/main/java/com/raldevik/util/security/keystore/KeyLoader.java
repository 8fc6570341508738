package com.raldevik.util.security.keystore;

import com.raldevik.util.ObjectUtil;
import com.raldevik.util.security.EncryptionDriver;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This abstract class is in charge of loading and indexing keys from a Java keystore
 * or other key store.  You do not create a KeyLoader directly - rather use one of the
 * concrete implementations.
 * 
 */
public abstract class KeyLoader implements KeyReader
{
    public class KeyDataImpl implements KeyData
    {
        private byte[] _key;
        private String _name;
        private String _algo;
        private byte   _state;

        KeyDataImpl(String name, byte[] key, String algorithm)
        {
            _name = name;
            _key = key;
            _algo = algorithm;
            _state = KeyHolder.STATE_VALID; // valid is by default the state
        }

        public String getName()
        {
            return _name;
        }

        public byte getState()
        {
            return _state;
        }

        public byte[] getKey()
        {
           return _key;
        }

        public String getAlgorithm()
        {
            return _algo;
        }

        public void setState(byte state)
        {
            _state = state;
        }
    }

    private List _keys = null;
    private List _newKeys;
    
    private List _drivers = new ArrayList();

    public static final int MINUTE_CHECK_RATE = 60;
    public static final int NOCHECK = -1;

    public static final String AP_KEYLOADER_TYPE = "apks";
    public static final String JCEKS_KEYLOADER_TYPE = "jceks";

    private String _password;
    private String _location;

    private ProcessingThread _storeLoaderThread;

    private static final long MAX_WAIT = 30000;
    private static final long CHECK_WAIT = 10;

    private static final String AP_DEFAULT_TOKEN = "AP-DEFAULT";

    /**
     * Creates a new KeyLoader.
     * @param location the keystore location
     * @param password the keystore password
     */
    public KeyLoader(String location, String password)
    {
        _location = location;
        _password = password;
    }

     /**
     * Resets the list containing the new keys 
     */
    protected synchronized void resetKeys()
    {
        // A fresh list is made each time, so later addKey calls never change the set already
        // published in _keys.
        _newKeys = new ArrayList();
    }

    /**
     * Adds a key to the list containing the new keys. Keys are added but signalNewKeySet()
     * must be called to start using them.
     */
    protected KeyDataImpl addKey(String name, byte[] value, String algorithm)
    {
        // Not synchronized. resetKeys must run first, since _newKeys starts null.
        KeyDataImpl kd = new KeyDataImpl(name, value, algorithm);
        _newKeys.add(kd);
        return kd;
    }

     /**
     * Makes the keys added since resetKeys() the current key set and notifies the registered drivers
     */
    protected synchronized void signalNewKeySet()
    {
        // The loader thread calls resetKeys, then loadKeysFromStore, then this. Drivers are
        // notified while this object's lock is held.
        _keys = _newKeys;
         // Notify drivers that keys are now available.
        for (int i =0; i < _drivers.size(); i++)
        {
            EncryptionDriver driver = (EncryptionDriver)_drivers.get(i);
            driver.loadKeys(this);
        }
    }

    /**
     * Blocks the current thread until keys are available (or an error occurs).
     */
    public synchronized boolean waitForKeys()
    {
        return waitForKeys(MAX_WAIT);
    }

    /**
     * Blocks the current thread until keys are available (or an error occurs).
     * @param millisec  the number of milliseconds to wait for keys, at most MAX_WAIT.
     */
    public synchronized boolean waitForKeys(long millisec)
    { 
        // Values below -1 or above MAX_WAIT become 30000 ms. 0 and -1 do not wait and only report
        // the current state.
        if (millisec < -1 || millisec > MAX_WAIT)
        {
            millisec = MAX_WAIT;
        }
        // Waiting releases this object's lock so the loader thread can enter signalNewKeySet. The
        // loop polls every CHECK_WAIT ms: 25 ms gives three waits (25, 15, 5, then -5 ends it).
        while((_keys == null || _keys.size() == 0) && millisec > 0 )
        {
            try
            {
                wait(CHECK_WAIT);
            }
            catch(InterruptedException e)
            {
                // An interrupt ends the wait early and reports no keys.
                return false;
            }
            millisec -= CHECK_WAIT;
        }
           
        return (_keys != null && _keys.size() > 0);
    }
   
    /**
     * Get the key Iterator
     */
    public synchronized Iterator getKeys()
    {
        // _keys stays null until the first signalNewKeySet, so call this only after waitForKeys
        // has returned true.
        return _keys.iterator();
    }

    /**
     * Register a driver that needs keys.  Once the keys are available, the driver's
     * {@link com.raldevik.util.security.EncryptionDriver#loadKeys(KeyReader)} method
     * will be called with the keys.
     * @param driver the encryption driver
     */
    public synchronized void registerDriver(EncryptionDriver driver, String algorithm)
    {
        _drivers.add(driver);
        // load the keys
        if (_keys != null)
        {
            // A driver registered after a key set is published gets it at once. Otherwise it waits
            // for the next signalNewKeySet.
            driver.loadKeys(this);
        }
   }

    /**
     * Create a new key loader.
     * @param type the keystore type (<code>apks</code> or <code>jceks</code>)
     * @param location the keystore location
     * @param password the keystore password
     */
    public static KeyLoader getKeyLoader(String type, String location, String password)
    {
        return getKeyLoader(type, location, password, MINUTE_CHECK_RATE);
    }

    /**
     * Create a new key loader.
     * @param type the keystore type (<code>apks</code> or <code>jceks</code>)
     * @param location the keystore location
     * @param password the keystore password
     * @param minuteCheckRate the key check rate, in minutes.
     * <ul>
     * <li><code>0</code> - check every 5 seconds</li>
     * <li><code>N</code> - check every N minutes</li>
     * <li>negative - load once, no further checks</li>
     * </ul>
     */

    public static KeyLoader getKeyLoader(String type, String location, String password, int minuteCheckRate)
    {
        if (type == null || location == null)
        {
            throw new IllegalArgumentException("KeyLoader type and location cannot by null");
        }
        if (password == null)
            password = "";
            
        if (location.startsWith("file://"))
            location = location.substring(7);

        KeyLoader kl;
        if (type.equalsIgnoreCase(AP_KEYLOADER_TYPE))
        {
            kl = new APKeyLoader(location, password);
            kl.initialize(minuteCheckRate);
            
        }
        else if (type.equalsIgnoreCase(JCEKS_KEYLOADER_TYPE) && !ObjectUtil.isDotNet())
        {
            kl = new JCEKSKeyLoader(location, password);
            kl.initialize(minuteCheckRate);
        }
        else
        {
            // Also reached for jceks whenever ObjectUtil.isDotNet() returns true.
            String message = 
            MessageFormat.format
             ("Unknown or unsupported keystore type ''{0}''. The supported keystore types are {1} and {2}",
               type, AP_KEYLOADER_TYPE, JCEKS_KEYLOADER_TYPE);
            throw new IllegalArgumentException(message);
        }

        return kl;
    }

    protected abstract void loadKeysFromStore(Object keystore);

    /**
     *  Create a stream from the store and load it.
     * @param filename  keystore file name
     * @param password  the keystore password
     */
    protected abstract Object loadKeystore(String filename, String password);

    /**
     * Thread that checks the keystore
     */
    class ProcessingThread implements Runnable
    {
        KeyLoader _keyloader;
        long      _initialTime;
        String    _filename;
        String    _password;

        private long _sleepTime;
        private volatile boolean _stopIt;

        ProcessingThread(KeyLoader keyloader, String filename, String password, int minuteCheckRate)
        {
            _filename = filename;            
            _password = password;
            // 0 means 5000 ms, N means N*60000 ms (60 gives 3600000), and negative becomes -1:
            // stop after the first key set is published.
            if (minuteCheckRate == 0)
            {
                _sleepTime = 5000; // 5s
            }
            else if(minuteCheckRate > 0)
                _sleepTime = minuteCheckRate*60*1000;
            else _sleepTime = -1; // no retries
            _keyloader = keyloader;
            _stopIt = false;
        }

         public void run()
        {
            while(!_stopIt)
            {
                try
                {
                    String backupFilename = _filename + ".bak";
                    long mainLastChangedDate = 0l;
                    long backupLastChangedDate = 0l;
                    long waitForKeystore = 0l;
                    boolean mainInUsed = false;

                    while(!_stopIt)
                    {
                        Object keystore = null;
                        boolean loadMain = false;
                        boolean loadBackup = false;

                        try
                        {
                            // Names starting with AP-DEFAULT are reloaded on every pass. Other
                            // files load only when lastModified differs from the last value seen,
                            // so a missing file (reported as 0) does not trigger a first load.
                            File ksFile = new File(_filename);
                            // exclude AP-DEFAULT from using a timestamp
                            if (_filename.startsWith(AP_DEFAULT_TOKEN))
                                loadMain = true;
                            else
                            {
                                long changedDate = ksFile.lastModified();
                                if (changedDate != mainLastChangedDate)
                                {
                                    mainLastChangedDate = changedDate;
                                    loadMain = true;
                                }
                            }
                        }
                        catch(Exception e)
                        {                            
                        }

                        // do not need keyset from backup file if keyset from _filename is still being used
                        if (!mainInUsed)
                        {
                            // The backup is checked only while the published key set did not come
                            // from the main file.
                            try
                            {
                                File ksFile = new File(backupFilename);
                                long changedDate = ksFile.lastModified();
                                if (changedDate != backupLastChangedDate)
                                {
                                    backupLastChangedDate = changedDate;
                                    loadBackup = true;
                                }
                            }
                            catch(Exception e)
                            {
                                // no backup file exists
                            }
                        }

                        // load the main keystore if it has changed
                        if (loadMain)
                        {
                            try
                            {
                                keystore = _keyloader.loadKeystore(_filename, _password);
                                waitForKeystore = _keyloader.checkKeystoreUseDate(keystore);
                            }
                            catch(Exception e)
                            {
                            }
                        }

                        // no keystore (failed to load or corrupted?)
                        // OR keystore contains key in its inactive period
                        if ((keystore == null || waitForKeystore != 0) && loadBackup)
                        {
                            // The backup is tried when the main file failed to load or its keys
                            // are not usable yet, and only if the backup changed.
                            try
                            {
                                keystore = _keyloader.loadKeystore(backupFilename, _password);
                                // if loaded keystore contains current or valid key (waitForKeystore == 0), initialize the KeySet with it
                                // if keystore contains only inactive (waitForKeystore != 0)
                                // or expired keys (keystore == null) and has already initialized the KeySet,
                                // wait until one of those two keys gets updated
                                long waitForKeystoreBackup = _keyloader.checkKeystoreUseDate(keystore);
                                // After a backup load, mainInUsed ends up false, so the backup
                                // keeps being checked.
                                loadMain = false;

                                // A nonzero wait from the main file is kept unless the loaded
                                // backup is usable now. Otherwise the backup's wait applies.
                                if (waitForKeystore == 0 || (keystore != null && waitForKeystoreBackup == 0))
                                    waitForKeystore = waitForKeystoreBackup;
                            }
                            catch(Exception e)
                            {
                            }
                        }

                        // Keys are published only from a loaded keystore with nothing left to wait
                        // for.
                        if (keystore != null && waitForKeystore == 0)
                        {
                            _keyloader.resetKeys();
                            _keyloader.loadKeysFromStore(keystore);
                            mainInUsed = loadMain;
                            _keyloader.signalNewKeySet();

                            if (_sleepTime == -1)
                                return;
                        }

                        // Keys are not ready for load yet, wait for the next key in the keyset to be valid (expire)
                        // if # of milliseconds to wait for is smaller than _sleepTime
                        // if that's the case, reset the date of keystore files to 0
                        // so they will be reloaded again
                        long waitFor = _sleepTime;
                        if (waitFor < 0)
                        {
                            // no key set published yet: retry at the 5s check rate
                            waitFor = 5000;
                        }
                        // Sleeps the shorter of _sleepTime and the remaining wait. With _sleepTime
                        // 60000 and a wait of 150000, it sleeps 60000, 60000, then 30000, reaching
                        // exactly 0.
                        if (waitForKeystore != 0 && waitForKeystore < waitFor)
                        {
                            waitFor = waitForKeystore;
                        }

                        Thread.sleep(waitFor);

                        // the wait for the keystore is over, then files need to be reloaded
                        if (waitForKeystore != 0)
                        {
                            waitForKeystore = waitForKeystore - waitFor;
                            if (waitForKeystore == 0)
                            {
                                // Zeroing both timestamps makes the next pass reload both files
                                // even if they are unchanged.
                                mainLastChangedDate = 0l;
                                backupLastChangedDate = 0l;
                            }
                        }
                    }
                }
                catch(InterruptedException e)
                {
                    // An interrupt during the sleep ends the thread.
                    break;
                }
            }
        }

        public void stopProcessing()
        {
            _stopIt = true;
        }
    }

    /**
     * Checks the dates in the keysets of the keystore to see whether
     * the main keystore file should be loaded.  Override this method
     * in the concrete implementations. The default implementation does nothing.
     */
    protected long checkKeystoreUseDate(Object keystore)
    {
        // Callers treat the result as milliseconds before the keystore's keys may be used, and 0
        // as use them now.
        return 0;
    }

    /**
     * Returns the keystore password
     */
    protected String getPassword()
    {
        return _password;
    }

    /**
     * Starts the thread that loads and checks the keystore.
     */
    protected void initialize(int minuteCheckRate)
    {   
        _storeLoaderThread = new ProcessingThread(this, _location, _password, minuteCheckRate);
        Thread t = new Thread(_storeLoaderThread);
        // Daemon, so this thread does not keep the JVM running.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Release all allocated resources associated to this KeyLoader
     */
    public void release()
    {
        // The thread is not interrupted. It stops once its current sleep ends and the loop checks
        // the flag again.
        _storeLoaderThread.stopProcessing();
    }

}
