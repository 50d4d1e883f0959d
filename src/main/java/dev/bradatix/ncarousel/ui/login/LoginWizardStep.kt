/*
 * Lists the two steps of the login wizard, in order.
 */
package dev.bradatix.ncarousel.ui.login

internal enum class LoginWizardStep {
    SERVER,
    SIGN_IN,
}
