// Stand-in for Huawei HMS Core (not served here): only the members this app calls.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
