// Stand-in for vansuita PickImage's EPickType (com.vansuita.pickimage.enums, not served here).
package com.vansuita.pickimage.enums;

public enum EPickType {
    CAMERA, GALLERY
}
