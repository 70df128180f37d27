package com.ixledor.ui
