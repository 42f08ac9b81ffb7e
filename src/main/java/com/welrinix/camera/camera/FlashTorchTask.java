/*
 * Runnable with two jobs picked by kind: kind 0 forwards to the preview view's camera-handle
 * callback, and any other kind applies a torch request to a TorchController. The torch path fails
 * the caller's Completer when there is no flash unit or the camera is inactive. Otherwise it
 * switches the torch, updates torchState and makes the new Completer the pending one.
 */
package com.welrinix.camera.camera;

import androidx.lifecycle.g0_2;

import concurrent.Completer;

import core.CameraHandle;
import core.OperationCanceledException;

import torch.TorchController;

public final class FlashTorchTask implements Runnable {
  public final int kind;
  public final Object owner;
  public final Object completer;
  public final boolean enable;

  public FlashTorchTask(int kind, Object owner, Object completer, boolean enable) {
    this.kind = kind;
    this.owner = owner;
    this.completer = completer;
    this.enable = enable;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        // On this path the completer field holds a CameraHandle, not a Completer.
        RoliCameraPreviewView.onCameraHandleReady((RoliCameraPreviewView) owner, (CameraHandle) completer, enable);
        return;
      default:
        TorchController controller = (TorchController) owner;
        Completer pendingCompleter = (Completer) completer;
        g0_2 torchState = controller.torchState;
        if (!controller.hasFlashUnit) {
          if (pendingCompleter != null) {
            pendingCompleter.setException(new IllegalStateException("No flash unit"));
          }
        } else if (!controller.isActive) {
          // An inactive camera resets the torch state to 0 before the request is failed.
          TorchController.setTorchState(torchState, 0);
          if (pendingCompleter != null) {
            pendingCompleter.setException(new OperationCanceledException("Camera is not active."));
          }
        } else {
          // The flag becomes 1 or 0 for setTorchState, while targetTorchEnabled and enableTorch
          // take the same value as a boolean.
          int value = enable ? 1 : 0;
          controller.targetTorchEnabled = value != 0;
          controller.cameraControl.enableTorch(value != 0);
          TorchController.setTorchState(torchState, value);
          // A newer request supersedes an unfinished one, so the old completer is failed with a
          // cancellation before it is replaced; a null completer is allowed and just notifies no
          // one.
          Completer oldCompleter = controller.pendingCompleter;
          if (oldCompleter != null) {
            oldCompleter.setException(new OperationCanceledException("There is a new enableTorch being set"));
          }
          controller.pendingCompleter = pendingCompleter;
        }
    }
  }
}
