/*
 * DecoratorPage gives each gradient page its own instance. The colours are #RRGGBB strings, and
 * the shader fields are public and start null.
 */
package com.rallarel.textDecorator;

import android.graphics.Shader;

/** The gradient presets' colours and the shader last built from them. */
public class GradientState {

    public Shader gradientShader;
    public Shader currentShader;
    public String[] colors = {"#000000", "#8E2DE2", "#4A00E0", "#F7971E", "#FFD200", "#11998E",
            "#38EF7D", "#FC466B", "#3F5EFB", "#00C9FF", "#92FE9D", "#FDC830", "#F37335"};
}
