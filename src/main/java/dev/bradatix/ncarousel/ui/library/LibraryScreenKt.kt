package dev.bradatix.ncarousel.ui.library
