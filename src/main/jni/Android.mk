LOCAL_PATH := $(call my-dir)

include $(CLEAR_VARS)
LOCAL_MODULE := ripplejni
LOCAL_SRC_FILES := ripplejni.c
include $(BUILD_SHARED_LIBRARY)
