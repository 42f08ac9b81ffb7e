package com.welrinix.camera.network.model.user
