#version 330

#moj_import <minecraft:dynamictransforms.glsl>

in vec4 vertexColor;
in vec4 rounding;
in vec4 dimensions;

out vec4 fragColor;

// Signed distance from p to a box of half size halfSize centred on (0, 0). Rounding is stored as (bottom right,
// top right, bottom left, top left) and y grows downward, so the quadrant of p picks the radius.
float roundedBoxDistance(vec2 p, vec2 halfSize, vec4 radii) {
    radii.xy = p.x > 0.0 ? radii.xy : radii.zw;
    float radius = p.y > 0.0 ? radii.x : radii.y;
    vec2 q = abs(p) - halfSize + radius;
    return min(max(q.x, q.y), 0.0) + length(max(q, 0.0)) - radius;
}

// 1 inside, 0 outside, blended over about one pixel.
float coverage(float distance) {
    return clamp(0.5 - distance / max(fwidth(distance), 1e-4), 0.0, 1.0);
}

void main() {
    // One rounded corner, at offset (0, 0). A flipped segment has a negative width or height, so offsets and
    // size are taken by their absolute value.
    vec2 halfSize = abs(dimensions.zw) / 2.0;
    float distance = roundedBoxDistance(abs(dimensions.xy) - halfSize, halfSize, rounding);
    float alpha = coverage(distance);
    if (alpha == 0.0) {
        discard;
    }
    vec4 color = vertexColor * ColorModulator;
    fragColor = vec4(color.rgb, color.a * alpha);
}
