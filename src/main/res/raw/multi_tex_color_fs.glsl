precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
varying vec4 v_Color;
varying vec2 v_TexCoord;

// Colour and alpha textures, tinted and faded by the vertex colour; premultiplied.
void main() {
    float alpha = texture2D(u_Texture1, v_TexCoord).r * v_Color.a;
    gl_FragColor = vec4(texture2D(u_Texture0, v_TexCoord).rgb * v_Color.rgb * alpha, alpha);
}
