package com.ixledor

import android.app.Application

/** The application: holds the long-lived parts that activities, services, workers and widgets share. */
class NoopApplication : Application()
