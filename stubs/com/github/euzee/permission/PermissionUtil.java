// Stand-in for euzee permissionUtil's PermissionUtil (com.github.euzee.permission, not served here): hands on to
// the platform permission request through a headless fragment of the caller's activity.
package com.github.euzee.permission;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

public class PermissionUtil {

    public static void storageRW(Context context, PermissionCallback callback) {
        request(context, callback,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void request(Context context, PermissionCallback callback, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted();
            return;
        }
        while (!(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        Bundle arguments = new Bundle();
        arguments.putStringArray(PermissionFragment.PERMISSIONS, permissions);
        fragment.setArguments(arguments);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.PERMISSIONS).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {

        static final String PERMISSIONS = "com.github.euzee.permission.PERMISSIONS";

        PermissionCallback callback;

        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                launcher.launch(requireArguments().getStringArray(PERMISSIONS));
            }
        }

        private void onResult(Map<String, Boolean> results) {
            boolean granted = !results.isEmpty();
            for (Boolean result : results.values()) {
                granted &= result;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) {
                return;
            }
            if (granted) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
        }
    }
}
