/*
 * DismissListener that keeps the muxer state, preview view, output file and callback given at
 * construction. When accept receives a CaptureEvent, it passes all of them with that event to
 * RoliCameraPreviewView.onCaptureEvent.
 */
package com.welrinix.camera.camera;

import java.io.File;

import app.util.callback.Callback;

import capture.CaptureEvent;

import listener.DismissListener;

import muxer.MuxerState;

public final class PreviewSaveConsumer implements DismissListener {
  public final MuxerState config;
  public final RoliCameraPreviewView previewView;
  public final File outputFile;
  public final Callback callback;

  public PreviewSaveConsumer(
      MuxerState config,
      RoliCameraPreviewView previewView,
      File outputFile,
      Callback callback) {
    this.config = config;
    this.previewView = previewView;
    this.outputFile = outputFile;
    this.callback = callback;
  }

  @Override
  public void accept(Object value) {
    Callback callback = this.callback;
    // The cast throws ClassCastException if anything other than a CaptureEvent is passed in.
    CaptureEvent event = (CaptureEvent) value;
    RoliCameraPreviewView.onCaptureEvent(config, previewView, outputFile, callback, event);
  }
}
