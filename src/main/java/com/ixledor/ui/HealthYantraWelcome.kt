/*
 * Shows a two-page welcome whose current page is a remembered integer starting at 0. Page 0 offers
 * connecting an account or continuing locally; any other page shows wellness entry, profile and
 * appearance, device choice and entry. Navigation is left to the caller's callbacks, and onEnter
 * falls back to onDone when it is not given.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ixledor.R

/**
 * The page value survives recomposition only while this composable stays composed; a caller that
 * passes no onEnter gets onDone for both Enter and Skip.
 */
@Composable fun HealthYantraWelcome(onDone:()->Unit,onAccount:()->Unit,onDevices:()->Unit,onEnter:()->Unit=onDone){ val context=LocalContext.current; var page by remember{mutableIntStateOf(0)}
 ScreenScaffold("Arogyantra","By Sample Studio") {
  // Every branch tests page==0, so any other page value gets the body artwork and the second-page
  // text.
  HealthYantraArtwork(if(page==0)R.drawable.hy_brand else R.drawable.hy_body_female,if(page==0)"Dhanvantari beneath an atom" else "3D body overview",Modifier.fillMaxWidth().height(230.dp))
  Text(if(page==0)"Your health, connected." else "Make it yours.",style=MaterialTheme.typography.headlineLarge)
  Text(if(page==0)"Connect your account when you are ready. Your wearable history and existing settings stay with you." else "Choose your body artwork, diet and wellness preferences. You control what your coach can use.")
  // Connecting an account does not write welcomeComplete, so the welcome stays unfinished until
  // Skip is pressed or Enter's pages are done.
  if(page==0){Button(onClick=onAccount,modifier=Modifier.fillMaxWidth()){Text("Connect account")}
   // Continuing locally only moves to page 1; it runs no callback and stores nothing.
   OutlinedButton(onClick={page=1},modifier=Modifier.fillMaxWidth()){Text("Continue locally")}}
  else{HealthYantraWellnessEntry(); WelcomeProfileAndAppearance(); OutlinedButton(onClick=onDevices,modifier=Modifier.fillMaxWidth()){Text("Choose devices")}; Button(onClick=onEnter,modifier=Modifier.fillMaxWidth()){Text("Enter Arogyantra")}}
  // Skip sets the flag that the last of Enter's pages sets, on either page, so preferences may never be chosen.
  TextButton(onClick={HealthYantraWellness.set(context,"welcomeComplete","yes");onDone()}){Text("Skip for now")}
 }
}
