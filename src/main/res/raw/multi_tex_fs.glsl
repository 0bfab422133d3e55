precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
varying vec2 v_TexCoord;

// Colour from the first texture, alpha from the second; premultiplied.
void main() {
    float alpha = texture2D(u_Texture1, v_TexCoord).r;
    gl_FragColor = vec4(texture2D(u_Texture0, v_TexCoord).rgb * alpha, alpha);
}
