/*
 * Configuration screen for the totem player. It reads saved settings from the "VCD_CONFIG"
 * preferences and, when a token is stored and no FORCE_CONFIG extra is set, goes straight to
 * PlayerActivity. Otherwise the start button accepts a plain token or a pasted HTTPS player link,
 * works out the token, checks the optional video wall URL with isValidVideoWallUrl, then saves
 * everything and opens the player.
 */
package com.welrebex.totem

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.welrebex.totem.databinding.ActivityMainBinding

/**
 * Tela de configuração: URL + token + rotação + versão.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Degrees of rotation; button clicks keep it at 0, 90, 180 or 270 when starting from the
     * default 0.
     */
    private var currentRotation = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.requestFocus()
        binding.versionLabel.text = "v1.5e · Android Touch"

        val prefs = getSharedPreferences("VCD_CONFIG", Context.MODE_PRIVATE)

        // When a video wall URL is saved, rotation starts at 0 and the stored rotation is ignored.
        currentRotation = if (prefs.getString("video_wall_url", "").orEmpty().isNotBlank()) {
            0
        } else {
            prefs.getInt("rotation", 0)
        }
        updateRotationButton()

        val savedToken = prefs.getString("token", "")
        if (!savedToken.isNullOrEmpty()) binding.editToken.setText(savedToken)
        binding.editVideoWallUrl.setText(prefs.getString("video_wall_url", "").orEmpty())

        val forceConfig = intent.getBooleanExtra("FORCE_CONFIG", false)
        // FORCE_CONFIG lets a caller reopen this screen despite a saved token; the return skips
        // listener setup because the activity is finishing.
        if (!forceConfig && !savedToken.isNullOrEmpty()) {
            // Já configurado → entra direto no player
            startActivity(Intent(this, PlayerActivity::class.java))
            finish()
            return
        }

        binding.btnRotation.setOnClickListener {
            // Cycles through the angles, for example 270 + 90 = 360, and 360 % 360 = 0.
            currentRotation = (currentRotation + 90) % 360
            updateRotationButton()
        }

        binding.btnStart.setOnClickListener {
            val enteredToken = binding.editToken.text.toString().trim()
            val videoWallInput = binding.editVideoWallUrl.text.toString().trim()
            val baseUrl = "https://www.totem-vendor.example/playtotem/"

            var videoWallUrl = videoWallInput
            // Text in the token field that starts with https in any case is treated as a player
            // link; if parsing yields null, the text is used as a plain token.
            val pastedPlayerUrl = enteredToken.takeIf { it.startsWith("https://", ignoreCase = true) }
                ?.let { raw -> runCatching { Uri.parse(raw) }.getOrNull() }
            var token = if (pastedPlayerUrl == null) enteredToken else ""
            if (pastedPlayerUrl != null) {
                val trustedHost = pastedPlayerUrl.host?.lowercase() in setOf("totem-vendor.example", "www.totem-vendor.example")
                val trustedPath = pastedPlayerUrl.pathSegments.firstOrNull() in setOf("playtotem", "totem")
                val pastedToken = pastedPlayerUrl.getQueryParameter("token").orEmpty()
                // A pasted link is refused unless it is https on one of the two hosts, its first
                // path segment is playtotem or totem, and it has a non-blank token parameter.
                if (pastedPlayerUrl.scheme != "https" || !trustedHost || !trustedPath || pastedToken.isBlank()) {
                    Toast.makeText(this, "Cole um link HTTPS do player copiado no painel Exemplo", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                if (token.isNotBlank() && token != pastedToken) {
                    Toast.makeText(this, "O token informado não corresponde ao link do player", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                token = pastedToken
                // A link that carries vcd_video_wall_id also becomes the video wall URL, so one
                // pasted wall link fills both the token and the wall address.
                if (!pastedPlayerUrl.getQueryParameter("vcd_video_wall_id").isNullOrBlank()) {
                    videoWallUrl = enteredToken
                }
            }
            val videoWallUri = if (videoWallUrl.isNotEmpty()) {
                runCatching { Uri.parse(videoWallUrl) }.getOrNull()
            } else {
                null
            }
            val videoWallToken = videoWallUri?.getQueryParameter("token").orEmpty()
            // With no token yet, the wall URL's own token is used; an empty token field plus a
            // wall URL ending in ?token=abc gives "abc".
            if (token.isBlank()) token = videoWallToken

            if (token.isEmpty()) {
                Toast.makeText(this, "Informe o token ou cole o link do player copiado no painel", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (videoWallUrl.isNotEmpty() && !isValidVideoWallUrl(videoWallUri, token)) {
                Toast.makeText(this, "Cole a URL numerada de reprodução do Video Wall copiada no painel", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // Uses the same keys onCreate reads back; apply() writes asynchronously.
            prefs.edit().apply {
                putString("url", baseUrl)
                putString("token", token)
                putString("video_wall_url", videoWallUrl)
                putInt("rotation", currentRotation)
                apply()
            }

            startActivity(Intent(this, PlayerActivity::class.java))
            finish()
        }

        binding.editToken.setOnClickListener { }
        binding.editVideoWallUrl.setOnClickListener { }
    }

    /**
     * Accepts only https on the two hosts with at least two path segments starting at "totem". The
     * token parameter must equal the token, and the wall id must be 1–80 letters, digits,
     * underscores or hyphens. Screen must be 1–4; a missing or non-numeric screen becomes 0 and
     * fails.
     */
    private fun isValidVideoWallUrl(uri: Uri?, token: String): Boolean {
        if (uri == null || uri.scheme != "https" || uri.host?.lowercase() !in setOf("totem-vendor.example", "www.totem-vendor.example")) return false
        val isSingleScreenUrl = uri.pathSegments.size >= 2 && uri.pathSegments.first() == "totem"
        if (!isSingleScreenUrl) return false
        val wallId = uri.getQueryParameter("vcd_video_wall_id").orEmpty()
        val screen = uri.getQueryParameter("vcd_video_wall_screen")?.toIntOrNull() ?: 0
        return uri.getQueryParameter("token") == token &&
            wallId.matches(Regex("[A-Za-z0-9_-]{1,80}")) &&
            screen in 1..4
    }

    private fun updateRotationButton() {
        // Shows the angle with a degree sign, for example "90°".
        binding.btnRotation.text = "$currentRotation°"
    }
}
