package com.galvavia.listsandnotes.ui.theme

import androidx.compose.ui.graphics.Color

// Colours an item can take; listColors keeps this order, which is the stored "selected" index.
val selectGray = Color(0xFFE0E0E0)
val selectBlue = Color(0xFFBBDEFB)
val selectGreen = Color(0xFFC8E6C9)
val selectRed = Color(0xFFFFCDD2)
val selectGold = Color(0xFFFFECB3)
val selectPurple = Color(0xFFE1BEE7)
val selectOrange = Color(0xFFFFE0B2)
val selectBabyBlue = Color(0xFFB2EBF2)
val selectLightPink = Color(0xFFF8BBD0)

val listColors = listOf(
    selectGray, selectBlue, selectGreen, selectRed, selectGold,
    selectPurple, selectOrange, selectBabyBlue, selectLightPink
)

// Dark-theme variants, index-aligned with listColors.
val listColorsDark = listOf(
    Color(0xFF424242), Color(0xFF0D47A1), Color(0xFF1B5E20), Color(0xFFB71C1C), Color(0xFF8D6E00),
    Color(0xFF4A148C), Color(0xFFE65100), Color(0xFF006064), Color(0xFF880E4F)
)
