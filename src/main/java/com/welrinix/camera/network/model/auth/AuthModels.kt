package com.welrinix.camera.network.model.auth
