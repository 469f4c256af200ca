package today.betters.artofgoodlife.ui.theme

// The same colours under the lower-case names some screens import.
val emeraldPrimary = EmeraldPrimary
val emeraldDark = EmeraldDark
val amberWarning = AmberWarning
val slate100 = Slate100
val slate400 = Slate400
val slate500 = Slate500
val slate600 = Slate600
val slate700 = Slate700
val slate800 = Slate800
val slate900 = Slate900
