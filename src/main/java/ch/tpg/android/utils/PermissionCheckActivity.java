/*
 * Base activity that turns runtime permission checks into callbacks. checkPermissions stores the
 * callback in a map keyed by a request code derived from the permission names. It then either asks
 * the system for the permissions or, when all are already held, calls onRequestPermissionsResult
 * itself with a single granted result. Either way onRequestPermissionsResult looks the callback up
 * by code and calls onGranted only if every result is granted, otherwise onDenied.
 */
package ch.tpg.android.utils;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;

public class PermissionCheckActivity extends AppCompatActivity {

    /**
     * Callback base that keeps the activity it was created for, so subclasses can reach it from
     * onGranted or onDenied through getContext.
     */
    public static abstract class PermissionCallbackWithContext implements PermissionCallback{
        private PermissionCheckActivity context;
        public PermissionCallbackWithContext(PermissionCheckActivity context){
            this.context = context;
        }

        public PermissionCheckActivity getContext(){
            return this.context;
        }
    }

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    /**
     * Entries are never removed, and two permission sets that map to the same code share one slot,
     * so the later callback replaces the earlier one.
     */
    private HashMap<Integer, PermissionCallback> permissionsCallback = new HashMap<Integer, PermissionCallback>();

    private int getPermissionRequestId(@NonNull String[] permissions){//Sum the permissions' hash codes to get a requestCode
        int requestCode = 0;
        for (String permission : permissions) {
            requestCode += permission.hashCode();
        }
        // The modulo and abs keep the code in 0..99 even when the hash sum overflows or is
        // negative; since addition ignores order, the same permissions in any order give the same
        // code.
        return Math.abs(requestCode % 100);
    }

    public void checkPermission(@NonNull String permission, @NonNull PermissionCallback permissionCallback){
        checkPermissions(new String[]{permission}, permissionCallback);
    }

    public void checkPermissions(@NonNull String[] permissions, @NonNull PermissionCallback permissionCallback){

        int requestCode = getPermissionRequestId(permissions);
        permissionsCallback.put(requestCode, permissionCallback);

        int hasAllTheRequiredPermissions = 1;
        for(String permission : permissions){
            hasAllTheRequiredPermissions &= (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        }

        if(hasAllTheRequiredPermissions == 0){
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }else{
            // One granted entry is enough here because the result loop below only checks the
            // entries it is given.
            onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionCallback permissionCallback = permissionsCallback.get(requestCode);
        // Results with no registered callback, or with an empty grant array, are ignored and no
        // callback runs.
        if(permissionCallback != null && grantResults.length > 0){
            int allPermissionsGranted = 1;
            for(int grantResult : grantResults){
                allPermissionsGranted &= (grantResult == PermissionChecker.PERMISSION_GRANTED) ? 1 : 0;
            }

            if(allPermissionsGranted != 0){
                permissionCallback.onGranted();
            }else{
                permissionCallback.onDenied();
            }
        }
    }
}
