#version 330

#moj_import <minecraft:dynamictransforms.glsl>
#moj_import <minecraft:projection.glsl>

in vec3 Position;
in vec4 Color;
in vec2 UV0;
in vec4 Rounding;
in vec4 Dimensions;

out vec4 vertexColor;
out vec2 texCoord0;
out vec4 rounding;
out vec4 dimensions;

void main() {
    gl_Position = ProjMat * ModelViewMat * vec4(Position, 1.0);
    vertexColor = Color;
    texCoord0 = UV0;
    rounding = Rounding;
    dimensions = Dimensions;
}
