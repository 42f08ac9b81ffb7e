package com.welrinix.camera.network.model.config
