package ex.dev.apps.launcherlock;

import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers StorageManager.getVolumes as a device with one mounted SD card does (Robolectric throws
 * there), and records the volumes unmounted.
 */
@Implements(StorageManager.class)
public class ShadowVolumeStorageManager extends ShadowStorageManager {
    public static final String SD_CARD = "public:179,1";
    public static final List<String> unmounted = new ArrayList<>();

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        return Collections.singletonList(new VolumeInfo(SD_CARD, VolumeInfo.TYPE_PUBLIC, null, null));
    }

    @Implementation
    protected void unmount(String volId) {
        unmounted.add(volId);
    }
}
