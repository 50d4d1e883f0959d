package dev.bradatix.ncarousel.ui.about
